/*
 * Callback contract for passing back a response string and a selected data id.
 */
package talleren.kingmaker.CCA.CCA_PKG;

public interface Communicator {

	public void respond(String data);
	public void actionSelected( String dataid);
}
