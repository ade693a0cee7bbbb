/*
 * Plain holder of string fields for one money-transfer row, all null until they are set. The
 * beneficiary picker fills code, name2, acno, bnam and bifsc. The list adapter reads name2, acno,
 * bnam, bifsc, sm and name for the row text, skipping those left null.
 */
package talleren.kingmaker.MT;

/**
 * One row of a money-transfer list: a transfer in the history, or a beneficiary in the picker.
 */
public class OperatorModel_Money {
    private String code, name, image, name2, acno, bnam, bifsc, sm;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getAcno() {
        return acno;
    }

    public void setAcno(String acno) {
        this.acno = acno;
    }

    public String getBnam() {
        return bnam;
    }

    public void setBnam(String bnam) {
        this.bnam = bnam;
    }

    public String getBifsc() {
        return bifsc;
    }

    public void setBifsc(String bifsc) {
        this.bifsc = bifsc;
    }

    public String getSm() {
        return sm;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }
}
