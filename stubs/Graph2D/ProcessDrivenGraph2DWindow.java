/*
 * STAND-IN: part of the plain replacement for the outside plotting program "Graph2D" (see Graph2DWindow).
 */
package Graph2D;

public class ProcessDrivenGraph2DWindow extends Graph2DWindow {

	private static final long serialVersionUID = 1L;

	/**
	 * With false, closing the window hides it instead of disposing it.
	 **/
	public void setDisposable(boolean disposable){
		setDefaultCloseOperation(disposable ? DISPOSE_ON_CLOSE : HIDE_ON_CLOSE);
	}
}
