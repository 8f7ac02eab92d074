/*
 * STAND-IN: part of the plain replacement for the outside plotting program "Graph3D" (see Graph3DWindow).
 */
package Graph3D;

public class ProcessDrivenGraph3DWindow extends Graph3DWindow {

	private static final long serialVersionUID = 1L;

	/**
	 * With false, closing the window hides it instead of disposing it.
	 **/
	public void setDisposable(boolean disposable){
		setDefaultCloseOperation(disposable ? DISPOSE_ON_CLOSE : HIDE_ON_CLOSE);
	}
}
