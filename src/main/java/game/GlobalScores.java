/*
 * Fetches the online high-score list once, in the constructor, and draws a five-row window of it
 * on the scoreboard screen. The constructor blocks on an HTTP request carrying the game id and the
 * player's encoded name and email, and the reply is split into entries. scroll moves the window by
 * one entry on the up and down keys. If anything fails, the list is null and drawScores shows an
 * error message instead.
 */
package game;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

import core.GameConfig;

public final class GlobalScores {

    private GameMIDlet midlet;
    private GameConfig config;
    private String[] scores;
    private int offsetY;
    /**
     * Index of the first entry shown; scroll keeps it within 0..5, so the rows reach at most entry
     * 9.
     */
    private int scrollIndex;

	public GlobalScores(GameMIDlet midlet, GameConfig config, int offsetY) {
        this.offsetY = 110;
        this.midlet = midlet;
        this.config = config;
        
        this.scrollIndex = 0;
        
        scores = fetchScores();
    }

    public final void drawScores(Graphics graphics) {
        if (scores != null) {
			graphics.setColor(255, 255, 255);
            
			// Row i shows entry scrollIndex + i at y 110 + 15i, and a null entry leaves its row
			// blank. The divider at y 109 + 15i depends on entry i without the scroll offset.
			for (int i = 0; i < 5; i++){
				if (scores[i] != null){
					graphics.fillRect(10, 80 + 10 +5 + 15 -1+ 15*i, GameConfig.screenWidth-20, 1);		
				}
				
				if (scores[scrollIndex + i] != null)
				midlet.textRenderer.drawText(graphics, scores[scrollIndex + i], GameConfig.screenWidth / 2, 95 + i * 15 + 15, Graphics.TOP | Graphics.HCENTER);
			}
			midlet.textRenderer.drawText(graphics, "Global Scorecard",  GameConfig.screenWidth / 2, 70, Graphics.TOP | Graphics.HCENTER);			
        }
		else {
			midlet.textRenderer.drawText(graphics, "Couldn't retrieve", 30, 95, Graphics.TOP | Graphics.LEFT);
        	midlet.textRenderer.drawText(graphics, "data from the server.", 30, 105, Graphics.TOP | Graphics.LEFT);
			
		}
    }

    public final void scroll(int number) {

        if (number != config.downA && number != config.downB) {
            if (number == config.upA || number == config.upB) {
                if (scrollIndex > 0) {
                    scrollIndex--;
                }
            }
        } else if (scrollIndex < 5) {
            scrollIndex++;
        }
    }

    /**
     * Reads the whole reply byte by byte, taking each byte as one char, then splits it at each
     * "~~" into up to 2000 entries. For "A 10~~B 5" this gives entries "A 10" and "B 5" and leaves
     * the rest null; a single "~" stays in the text. Any exception, including a failed connection,
     * makes the result null.
     */
    private String[] fetchScores() {

        HttpConnection connection = null;	
        InputStream is = null;
		String scores[] = null;
		
        try {
            scores = new String[2000];
            int k = 0;

			String retrvScore = ""; 
            int i;
            String url = "http://scores.example/backend/globalhighscore1.asp?game=" + GameConfig.gameId + "&name=" + ScoreForm.encode(midlet.playerName) + "&email=" + ScoreForm.encode(midlet.email);
			
            System.out.println(url);
            connection = (HttpConnection) Connector.open(url);

            is = connection.openInputStream();
            while ((i = is.read()) != -1)
                retrvScore += (char) i;
			
			System.out.println(retrvScore);

            // entries in the response are separated by "~~"
            for (int l = 0; l < retrvScore.length(); l++) {
                if (retrvScore.charAt(l) == '~' && retrvScore.charAt(l + 1) == '~') {
					k++;
                    l++;
				}
				else if (scores[k] == null)
					scores[k] = retrvScore.charAt(l) + "";										
				else 
                    scores[k] += retrvScore.charAt(l);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            scores = null;
        } finally {
            try {
                if (is != null)
                    is.close();
                connection.close();
                // The stream and the connection are closed on every path, and a garbage collection
                // is requested.
                System.gc();
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }

        return scores;
    }

    static {
        int ai[][] = new int[2][2];
        ai[0] = new int[] {
            0xffffff, 0xffffff
        };
        ai[1] = new int[] {
            0, 0xffffff
        };
    }
}
