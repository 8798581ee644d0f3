/*
 * Runs the video-poker MIDlet and holds the session state that the screens read and write through
 * public fields. startApp builds the display and the MainCanvas once. newGame creates the
 * GameScreen and ServerSession and persists counters with saveState. reset cancels the game's
 * timers and restores every default. The class also stores length-prefixed byte records in RMS and
 * decodes them back into images. Audio goes through two static MMAPI players: one loops background
 * MIDI, and one replays a sound effect, rebuilt only when the melody changes.
 */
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
	/**
	 * Set in startApp; the audio methods use it to load resources and as the player listener, so
	 * they need startApp to have run first.
	 */
	private static VideoPoker	midlet	= null;

	public static Display			currentDisplay;
	public static MainCanvas	canvas;
	public static Graphics		graphics;

	public static final int		soundsOn							= 1;
	public static final int		soundsOff							= 0;

	public GameScreen					game								= null;
	public ServerSession			session							= null;

	/**
	 * Assigned in reset and cleared by quit, which calls destroyApp and notifyDestroyed through
	 * it.
	 */
	private static VideoPoker	instance						= null;

	public static final Random	random							= new Random();

	public int								soundMode;
	public Display						display;
	public MenuScreen					menuScreen					= null;

	public ScoreForm					scoreForm						= null;
	public HighScoreScreen		highScoreScreen			= null;

	/**
	 * Text of "::"-separated fields that ScoreForm parses for prefilling.
	 */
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

	public boolean						askJackpot;

	public boolean						competeMode						= false;

	public long											roundsPlayed					= 0;
	public long											handsPlayed							= 0;
	public long											handsWon							= 0;
	public long											totalWon						= 0;
	public long											highScore						= 0;
	public long											jackpot							= 0;
	public boolean										loggedInOnce					= false;
	public long											bankAdWidth						= 0;
	public long											gameAdWidth					= 0;
	public long											bankAdId					= 0;
	public long											bankAdViews;
	public long											newBankAdViews					= 0;
	public boolean										hasBankAd						= false;
	public long											bankAdHeight					= 0;
	public long											gameAdHeight						= 0;
	public long											gameAdId							= 0;
	public long											gameAdViews;
	public long											newGameAdViews					= 0;
	public boolean										hasGameAd							= false;
	public long											practiceBank;
	public long 											onlineBalance				= 0;
	public long											competeBank						= 0;
	public long 											handsDealt 					= 0;
	public long 											bet;

	public boolean soundAvailable = false;

	public VideoPoker()
	{
		menuScreen = new MenuScreen(this);
		scoreForm = new ScoreForm(this);
		highScoreScreen = new HighScoreScreen(this);
		// Three empty fields. This is assigned after the ScoreForm above was built, so that form
		// saw null.
		scoreData = "::::::";
	}

	public final void startApp()
	{
		try
		{
			midlet = this;
			// Guard so that startApp running again after a pause does not rebuild the canvas or
			// display.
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

	/**
	 * Cancels the game's animation and watchdog timers before the game reference is dropped, so
	 * they stop firing. Then it restores defaults: practice bank 2000, bet 50, ad view counts -1,
	 * and timerLimit -1, which makes checkTimer skip its elapsed-time check. It also reseeds the
	 * shared Random with the current time.
	 */
	public final void reset()
	{
		if (game != null) {
			if (game.animTimer != null) { game.animTimer.cancel(); game.animTimer = null; }
			if (game.watchdogTimer != null) { game.watchdogTimer.cancel(); game.watchdogTimer = null; }
		}
		game = null;
		soundMode = VideoPoker.soundsOn;
		timerStart = 0;
		timerLimit = -1;
		timerValue = 0;
		timerMessage = "";
 		playerName = "";
		playerEmail = "";
		competeMode = false;
		askJackpot = true;
		gamesPlayed = 0;
		started = false;
		roundsPlayed = 0;
		handsPlayed = 0;
		handsWon = 0;
		totalWon = 0;
		highScore = 0;
		jackpot = 0;
		loggedInOnce = false;
		bankAdWidth = 0;
		gameAdWidth = 0;
		bankAdId = 0;
		bankAdViews = -1;
		newBankAdViews = 0;
		hasBankAd = false;
		bankAdHeight = 0;
		gameAdHeight = 0;
		gameAdId = 0;
		gameAdViews = -1;
		newGameAdViews = 0;
		hasGameAd = false;
		practiceBank = 2000;
		onlineBalance = 0;
		competeBank = 0;
		handsDealt = 0;
		bet = 50;
		// Because soundAvailable is false after reset, a following newGame switches soundMode to
		// off unless soundAvailable is set to true in between.
		soundAvailable = false;
		instance = this;
		Date now = new Date();
		long seed = now.getTime();
		VideoPoker.random.setSeed(seed);
	}

	/**
	 * Does nothing while a game exists. soundMode is adjusted before the GameScreen is created.
	 * The sound prompt appears only on the first game since reset and only when sound is
	 * available. The counters are bumped and then written by saveState.
	 */
	public final void newGame()
	{
		if (game == null)
		{
			if(!this.soundAvailable) {
				this.soundMode = VideoPoker.soundsOff;
			}
			game = new GameScreen(this, canvas);
			session = new ServerSession(this);
			session.bindScreen();
			if(!started && soundAvailable) {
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
		// Clearing currentSong along with the player makes a later playSound build a new one.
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


	/**
	 * Does nothing when sound is off. If a timer is running and doUpdate is set, it stops the
	 * timer and stores message, count and limit as pending. If no timer is running, it starts one
	 * now with timeSeconds as the limit and clears the message. checkTimer compares the limit with
	 * elapsed milliseconds.
	 */
	public final void startTimer(String message, int count, long timeSeconds, boolean doUpdate)
	{
		if (soundMode == VideoPoker.soundsOff)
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

	/**
	 * Example: startTimer("x", 3, 5000, true) while a timer runs stops it and stores "x" and 5000.
	 * The next checkTimer sees timerStart 0 and a pending message, so it restarts the timer and
	 * clears the message. A later check stops it once more than 5000 ms have passed and sets the
	 * limit to 0.
	 */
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

	// set soundsOn when back to main menu or quit game
	// set soundsOff when in menu or in game
	public final void saveState()
	{
		// Writes the whole state as a single record into the "VP" store. Fields are read back in
		// exactly this order, so any change must keep the reader in step.
		DataOutputStream os;
		RecordStore rs = null;
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		os = new DataOutputStream(bas);

		try
		{
			// Deleting first leaves one record per save; the exception thrown when the store does
			// not exist yet is ignored.
			RecordStore.deleteRecordStore("VP");
		}
		catch (Exception e)
		{
			}

		try
		{
			rs = RecordStore.openRecordStore("VP", true);

			// Leading int tag written before the fields.
			os.writeInt(11);

			os.writeInt(soundMode);
			os.writeBoolean(competeMode);
			os.writeBoolean(askJackpot);
			os.writeBoolean(started);
			os.writeLong(gamesPlayed);
			os.writeLong(roundsPlayed);
			os.writeLong(handsPlayed);
			os.writeLong(handsWon);
			os.writeLong(totalWon);
			os.writeLong(highScore);
			os.writeLong(jackpot);
			os.writeBoolean(loggedInOnce);
			// Each string is written as an int char count followed by writeChars, two bytes per
			// char, so playerName and playerEmail must be non-null; reset sets both to "".
			os.writeInt(playerName.length());
			os.writeChars(playerName);
			os.writeInt(playerEmail.length());
			os.writeChars(playerEmail);
			os.writeLong(bankAdWidth);
			os.writeLong(gameAdWidth);
			os.writeLong(bankAdId);
			os.writeLong(bankAdViews);
			os.writeLong(newBankAdViews);
			os.writeBoolean(hasBankAd);
			os.writeLong(bankAdHeight);
			os.writeLong(gameAdHeight);
			os.writeLong(gameAdId);
			os.writeLong(gameAdViews);
			os.writeLong(newGameAdViews);
			os.writeBoolean(hasGameAd);
			os.writeLong(practiceBank);
			os.writeLong(competeBank);
			os.writeLong(onlineBalance);				
			os.writeLong(handsDealt);
			os.writeLong(bet);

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
			// Closes the store on failure so it is not left open.
			try { if (rs != null) rs.closeRecordStore(); } catch (Exception e1) {}
		}
	}

	/**
	 * Replaces the named store with a single record: a 4-byte length followed by the bytes, so
	 * 1000 bytes become a 1004-byte record. Returns true only if every step succeeded.
	 */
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

	/**
	 * Opens the store, creating it if absent, and decodes each record's length-prefixed bytes as
	 * an image. With several records the last one decoded is returned. An empty store returns
	 * null, and after a failure the method returns whatever was decoded before it.
	 */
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
	
	/**
	 * bgMusicPlayer loops the background track. sfxPlayer is kept between calls, and currentSong
	 * names the melody it was built for.
	 */
	private static Player bgMusicPlayer = null;
	private static Player sfxPlayer = null;
	private static String currentSong = null;

	public static void playBackgroundMusic()
	{
		try
		{
			// Leaves a track that is already playing alone instead of restarting it.
			if(bgMusicPlayer != null && bgMusicPlayer.getState() == Player.STARTED) return;
			stopBackgroundMusic();

			java.io.InputStream is = midlet.getClass().getResourceAsStream("/bgsound.mid");
			bgMusicPlayer = javax.microedition.media.Manager.createPlayer(is, "audio/midi");
			bgMusicPlayer.realize();
			bgMusicPlayer.prefetch();
			bgMusicPlayer.addPlayerListener(midlet);
			// A loop count of -1 repeats the track indefinitely.
			bgMusicPlayer.setLoopCount(-1); // loop forever
			javax.microedition.media.control.VolumeControl vc = (javax.microedition.media.control.VolumeControl) bgMusicPlayer.getControl("VolumeControl");
			if (vc != null) vc.setLevel(100);
			bgMusicPlayer.start();
		}
		catch (Exception ex)
		{
			// If the player was never created, the close call throws and is swallowed by the inner
			// catch.
			try { bgMusicPlayer.close(); } catch (Exception e) {}
		}
	}

	public static void stopBackgroundMusic()
	{
		// Stop, deallocate and close each have their own try, so one failure does not skip the
		// rest before the reference is cleared.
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

	/**
	 * melody is a resource name under the JAR root, played as MIDI. A repeated melody reuses the
	 * prefetched player, and start() plays it again. After a failure currentSong is cleared, so
	 * the next call rebuilds the player.
	 */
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
