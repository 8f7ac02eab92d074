package fenrolio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers for the tests that open windows: waiting, answering message dialogs, closing windows.
 */
public class WindowTestHelper {

	public static void waitFor(String what, BooleanSupplier condition){
		long end = System.currentTimeMillis() + 10000;
		while(! condition.getAsBoolean()){
			if(end < System.currentTimeMillis()) throw new AssertionError("timed out waiting for " + what);
			try{
				Thread.sleep(50);
			}catch(InterruptedException e){
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Waits in the background for the next option dialog, clicks its button with the given text and gives its message.
	 */
	public static CompletableFuture<String> answerNextDialog(String buttonText){
		return CompletableFuture.supplyAsync(() -> {
			JOptionPane[] pane = new JOptionPane[1];
			waitFor("a dialog", () -> {
				for(Window window : Window.getWindows()){
					if(window instanceof JDialog && window.isShowing()) pane[0] = find(window, JOptionPane.class, null);
				}
				return pane[0] != null;
			});
			AbstractButton button = find(pane[0], AbstractButton.class, buttonText);
			SwingUtilities.invokeLater(button::doClick);
			Object message = pane[0].getMessage();
			return message instanceof Object[] ? Arrays.toString((Object[])message) : String.valueOf(message);
		});
	}

	/**
	 * Finds the first component of the type (with the text, for buttons, where one is given) inside the container.
	 */
	public static <T> T find(Component component, Class<T> type, String text){
		if(type.isInstance(component) && (text == null || text.equals(((AbstractButton)component).getText()))) return type.cast(component);
		if(component instanceof Container){
			for(Component child : ((Container)component).getComponents()){
				T found = find(child, type, text);
				if(found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Finds the showing window with the title, waiting for it.
	 */
	public static Window showingWindow(String titleStart){
		Window[] found = new Window[1];
		waitFor("the window " + titleStart, () -> {
			for(Window window : Window.getWindows()){
				if(window instanceof java.awt.Frame && window.isShowing() && ((java.awt.Frame)window).getTitle().startsWith(titleStart)) found[0] = window;
			}
			return found[0] != null;
		});
		return found[0];
	}

	public static void close(Window window){
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
	}
}
