import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends one score, "name/table/score", to the score server named by the app property
 * Score-Server, then shows whether it was taken; the next confirm may send again.
 */
public class RecordSaver implements Runnable {
	private BPGameMIDlet midlet;
	private String path;

	public RecordSaver(BPGameMIDlet midlet, String path) {
		this.midlet = midlet;
		this.path = path;
	}

	public void run() {
		boolean accepted = false;
		try {
			StringBuffer url = new StringBuffer(midlet.getAppProperty("Score-Server"));
			for (int i = 0; i < path.length(); i++) {
				if (path.charAt(i) == ' ')
					url.append("%20");
				else
					url.append(path.charAt(i));
			}
			HttpConnection connection = (HttpConnection) Connector.open(url.toString());
			accepted = connection.getResponseCode() == HttpConnection.HTTP_OK;
			connection.close();
		} catch (Exception e) {
		}
		midlet.canvas.submitted = false;
		GameScreen.currentScreen = accepted ? GameScreen.submitSuccessScreen : GameScreen.submitErrorScreen;
	}
}
