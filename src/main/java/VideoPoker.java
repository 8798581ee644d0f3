import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class VideoPoker extends MIDlet implements PlayerListener
{
	private static VideoPoker	midlet	= null;

	public static Display			currentDisplay;
	public static MainCanvas	canvas;
	public static Graphics		graphics;

	public static final int		intro								= 1;
	public static final int		menu								= 0;

	public GameScreen					game								= null;
	public ServerSession			session							= null;

	private static VideoPoker	instance						= null;

	public static final Random	random							= new Random();

	public int								state;
	public Display						display;
	public MenuScreen					menuScreen					= null;

	public ScoreForm					scoreForm						= null;
	public HighScoreScreen		highScoreScreen			= null;

	public String							scoreData						= null;

	public String							lastScore						= "0";
	public String							storeName						= "videopoker";
	public String							screenSize					= "N240_320";

	private long							timerStart					= 0;
	private long 							timerLimit;
	private int 							timerValue					= 0;
	private String 						timerMessage;

	// number of times the game was played so far
	public long								gamesPlayed					= 0;

	// has the game started or not
	private boolean						started						= false;

	// player's name and e-mail
	public String							playerName;
	public String							playerEmail;

	public boolean						soundOn;

	public boolean						gameOver						= false;

	public long											roundsPlayed					= 0;
	public long											bankroll							= 0;
	public long											bet									= 0;
	public long											totalWon						= 0;
	public long											highScore						= 0;
	public long											totalBet						= 0;
	public boolean										doubleUp						= false;
	public long											winStreak						= 0;
	public long											lossStreak					= 0;
	public long											bestStreak					= 0;
	public long											bestScore;
	public long											lastWin							= 0;
	public boolean										hintShown						= false;
	public long											handCount						= 0;
	public long											deals								= 0;
	public long											draws								= 0;
	public long											holdCount;
	public long											maxBet							= 0;
	public boolean										muted								= false;
	public long											delayMs;
	public long 											animFrames					= 0;
	public long											animStep						= 0;
	public long 											animTotal 					= 0;
	public long 											frameDelay;

	public boolean initialized = false;

	public VideoPoker()
	{
		menuScreen = new MenuScreen(this);
		scoreForm = new ScoreForm(this);
		highScoreScreen = new HighScoreScreen(this);
		scoreData = "::::::";
	}

	public final void startApp()
	{
		try
		{
			midlet = this;
			if (currentDisplay == null)
			{
				currentDisplay = Display.getDisplay(this);
				canvas = new MainCanvas(this);
				canvas.setFullScreenMode(true);
				canvas.initScreen();
				canvas.run();

				currentDisplay.setCurrent(canvas);
			}

		}
		catch (Exception e)
		{
			System.out.println("start up exception." + e);
		}
	}

	public final void pauseApp()
	{

	}

	public final void reset()
	{
		if (game != null) {
			if (game.animTimer != null) { game.animTimer.cancel(); game.animTimer = null; }
			if (game.watchdogTimer != null) { game.watchdogTimer.cancel(); game.watchdogTimer = null; }
		}
		game = null;
		state = VideoPoker.intro;
		timerStart = 0;
		timerLimit = -1;
		timerValue = 0;
		timerMessage = "";
 		playerName = "";
		playerEmail = "";
		gameOver = false;
		soundOn = true;
		gamesPlayed = 0;
		started = false;
		roundsPlayed = 0;
		bankroll = 0;
		bet = 0;
		totalWon = 0;
		highScore = 0;
		totalBet = 0;
		doubleUp = false;
		winStreak = 0;
		lossStreak = 0;
		bestStreak = 0;
		bestScore = -1;
		lastWin = 0;
		hintShown = false;
		handCount = 0;
		deals = 0;
		draws = 0;
		holdCount = -1;
		maxBet = 0;
		muted = false;
		delayMs = 2000;
		animFrames = 0;
		animStep = 0;
		animTotal = 0;
		frameDelay = 50;
		initialized = false;
		instance = this;
		Date now = new Date();
		long seed = now.getTime();
		VideoPoker.random.setSeed(seed);
	}

	public final void newGame()
	{
		if (game == null)
		{
			if(!this.initialized) {
				this.state = VideoPoker.menu;
			}
			game = new GameScreen(this, canvas);
			session = new ServerSession(this);
			session.bindScreen();
			if(!started && initialized) {
				game.showSoundPrompt();
			}
			started = true;
			gamesPlayed++;
			roundsPlayed++;
			saveState();
		}
	}

	public final void destroyApp(boolean unconditional)
	{
		this.stopTimer();
		stopBackgroundMusic();
		if (sfxPlayer != null) { sfxPlayer.close(); sfxPlayer = null; currentSong = null; }
		if (game != null) {
			if (game.animTimer != null) { game.animTimer.cancel(); game.animTimer = null; }
			if (game.watchdogTimer != null) { game.watchdogTimer.cancel(); game.watchdogTimer = null; }
		}
	}

	public static void quit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}


	public final void startTimer(String message, int count, long timeSeconds, boolean doUpdate)
	{
		if (state == VideoPoker.menu)
			return;
		if (timerStart != 0)
		{
			if (doUpdate)
			{
				stopTimer();
				timerLimit = timeSeconds;
				timerValue = count;
				timerMessage = message;
			}
		}
		else
		{
			timerStart = System.currentTimeMillis();
			timerLimit = timeSeconds ;
			timerMessage = "";
		}
	}

	public final void stopTimer()
	{
		timerStart = 0;
	}

	public final void checkTimer()
	{
		if(timerStart>0&& timerLimit!=-1) {
			if(System.currentTimeMillis() - timerStart > timerLimit)
			{
				stopTimer();
				timerLimit = 0;
			}
		} else if(timerMessage.length()>0){
					startTimer(timerMessage, timerValue, timerLimit, true);
		}
	}

	// set intro when back to main menu or quit game
	// set menu when in menu or in game
	public final void saveState()
	{
		DataOutputStream os;
		RecordStore rs = null;
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		os = new DataOutputStream(bas);

		try
		{
			RecordStore.deleteRecordStore("VP");
		}
		catch (Exception e)
		{
			}

		try
		{
			rs = RecordStore.openRecordStore("VP", true);

			os.writeInt(11);

			os.writeInt(state);
			os.writeBoolean(gameOver);
			os.writeBoolean(soundOn);
			os.writeBoolean(started);
			os.writeLong(gamesPlayed);
			os.writeLong(roundsPlayed);
			os.writeLong(bankroll);
			os.writeLong(bet);
			os.writeLong(totalWon);
			os.writeLong(highScore);
			os.writeLong(totalBet);
			os.writeBoolean(doubleUp);
			os.writeInt(playerName.length());
			os.writeChars(playerName);
			os.writeInt(playerEmail.length());
			os.writeChars(playerEmail);
			os.writeLong(winStreak);
			os.writeLong(lossStreak);
			os.writeLong(bestStreak);
			os.writeLong(bestScore);
			os.writeLong(lastWin);
			os.writeBoolean(hintShown);
			os.writeLong(handCount);
			os.writeLong(deals);
			os.writeLong(draws);
			os.writeLong(holdCount);
			os.writeLong(maxBet);
			os.writeBoolean(muted);
			os.writeLong(delayMs);
			os.writeLong(animStep);
			os.writeLong(animFrames);				
			os.writeLong(animTotal);
			os.writeLong(frameDelay);

			os.flush();

			byte[] data = bas.toByteArray();

			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			os.close();
			bas.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception e1) {}
		}
	}

	public static boolean saveRecord(byte[] data, String storeName)
	{
		DataOutputStream os;
		RecordStore rs = null;
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		os = new DataOutputStream(bas);
		boolean res = false;
		try
		{
			RecordStore.deleteRecordStore(storeName);
		}
		catch (Exception e)
		{
			}

		try
		{
			rs = RecordStore.openRecordStore(storeName, true);

			os.writeInt(data.length);
			os.write(data, 0, data.length);

			os.flush();

			data = bas.toByteArray();

			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			os.close();
			bas.close();
			res = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception e1) {}
		}
		return res;
	}

	public static Image loadImage(String storeName)
	{
		DataInputStream is;
		RecordStore rs = null;
		Image image = null;
		try
		{
			rs = RecordStore.openRecordStore(storeName, true);

			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement())
			{
				byte[] data = rs.getRecord(re.nextRecordId());

				ByteArrayInputStream bas = new ByteArrayInputStream(data);

				is = new DataInputStream(bas);

				int len = is.readInt();

				byte[] imageData = new byte[len];
				for (int i = 0; i < len; i++)
				{
					imageData[i] = is.readByte();
				}

				image = Image.createImage(imageData, 0, imageData.length);

				/*** close res ***/
				is.close();
				bas.close();
			}

			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (rs != null)
				try
				{
					rs.closeRecordStore();
				}
				catch (Exception e1)
				{

				}
		}
		return image;
	}
	
	private static Player bgMusicPlayer = null;
	private static Player sfxPlayer = null;
	private static String currentSong = null;

	public static void playBackgroundMusic()
	{
		try
		{
			if(bgMusicPlayer != null && bgMusicPlayer.getState() == Player.STARTED) return;
			stopBackgroundMusic();

			java.io.InputStream is = midlet.getClass().getResourceAsStream("/bgsound.mid");
			bgMusicPlayer = javax.microedition.media.Manager.createPlayer(is, "audio/midi");
			bgMusicPlayer.realize();
			bgMusicPlayer.prefetch();
			bgMusicPlayer.addPlayerListener(midlet);
			bgMusicPlayer.setLoopCount(-1); // loop forever
			javax.microedition.media.control.VolumeControl vc = (javax.microedition.media.control.VolumeControl) bgMusicPlayer.getControl("VolumeControl");
			if (vc != null) vc.setLevel(100);
			bgMusicPlayer.start();
		}
		catch (Exception ex)
		{
			try { bgMusicPlayer.close(); } catch (Exception e) {}
		}
	}

	public static void stopBackgroundMusic()
	{
		if (bgMusicPlayer != null)
		{
			try { bgMusicPlayer.stop(); } catch (Exception e) {}
			try { bgMusicPlayer.deallocate(); } catch (Exception e) {}
			try { bgMusicPlayer.close(); } catch (Exception e) {}
			bgMusicPlayer = null;
		}
	}

	public final void playerUpdate(Player me, String event, Object data) {

	}

	public static void playSound(String melody)
	{
		try
		{
			// Only recreate the player if the melody changed
			if (currentSong == null || !currentSong.equals(melody))
			{
				currentSong = melody;
				if (sfxPlayer != null) sfxPlayer.close();

				String filePath = "/" + melody;
				java.io.InputStream is = midlet.getClass().getResourceAsStream(filePath);
				sfxPlayer = javax.microedition.media.Manager.createPlayer(is, "audio/midi");
				sfxPlayer.realize();
				sfxPlayer.prefetch();
				sfxPlayer.addPlayerListener(midlet);
				javax.microedition.media.control.VolumeControl vc = (javax.microedition.media.control.VolumeControl) sfxPlayer.getControl("VolumeControl");
				if (vc != null) vc.setLevel(100);
			}
			sfxPlayer.start();
		}
		catch (Exception ex)
		{
			try { sfxPlayer.close(); } catch (Exception e) {}
			currentSong = null;
		}
	}

}
