import org.junit.Test;

public class DbgTest {
	@Test
	public void t() throws Exception {
		Phone.start("memory");
		Phone.firstStart();
		Phone.choose(GameScreen.newGameItem);
		Phone.choose(GameScreen.firstModeItem);
		for (int k = 0; k < 6; k++) {
			Thread.sleep(1500);
			GameField f = BPGameMIDlet.gameState;
			System.out.println("DBG t=" + f.roundTimer + " count " + f.enemyCount + " shots " + f.shotsLeft);
			for (int i = 0; i < f.enemyCount; i++) {
				Bubble b = f.enemies[i];
				System.out.println("DBG  " + i + " act " + b.active + " x " + b.x + " y " + b.y + " xs " + b.xSpeed + " ys " + b.ySpeed + " bnc " + b.bouncing + " frz " + b.frozen + " pm " + b.pendingMerge + " lck " + b.locked + " st " + b.state + " col " + b.column);
			}
		}
	}
}
