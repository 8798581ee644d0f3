/*
 * Collects the player's name, email and country, requires all three, then submits the current
 * balance through ScoreSubmitter and switches to the high-score screen. The constructor can
 * prefill name and email from the game's scoreData string, whose fields are separated by "::". On
 * OK the field values are copied into the public strings, and whether and how the score is
 * submitted depends on the size of the loaded score list. Both OK and Cancel end by resetting the
 * game.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/*
 * Form for submitting the player's score
 */
public final class ScoreForm extends Form implements CommandListener
{

    public Command okCommand,cancelCommand;

    public VideoPoker game;
    public String playerName="-",playerEmail,playerCountry,remainingScores;
    /**
     * Parsed scoreData fields; there are four slots, and only slots 0 and 1 are used to prefill
     * the form.
     */
    private String[] scoreFields = new String[4];
	
	
    public TextField playerNameField,playerEmailField,playerCountryField;

   /* Constructs the form and sets hard-coded listener */
    public ScoreForm(VideoPoker game)
    {
        super("Submit Your Score");
        this.game = game;

        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);

        playerNameField =  new TextField("*Your name:","",15, TextField.ANY);
        playerEmailField = new TextField("*Email:","",30, TextField.ANY);
        playerCountryField = new TextField("*Country:","",15, TextField.ANY);
        // Prefilling runs only if scoreData is already set when the form is built; VideoPoker
        // creates this form before it assigns scoreData, so on that path the value is still null.
        if(game.scoreData!=null&&game.scoreData!="") {
          remainingScores = game.scoreData;
          int count = 0;
          //Read data from String into array of strings
          while(remainingScores.indexOf("::")!=-1) {
        		  scoreFields[count] = remainingScores.substring(0,remainingScores.indexOf("::"));
        		  remainingScores = remainingScores.substring(remainingScores.indexOf("::")+2,remainingScores.length());
        		  count++;
          }
          playerNameField.setString(scoreFields[0]);
          playerEmailField.setString(scoreFields[1]);
        }

        this.addCommand(okCommand);
        this.addCommand(cancelCommand);

        this.append(playerNameField);
        this.append(playerEmailField);
        this.append(playerCountryField);

        this.setCommandListener(this);
    }


    public final void commandAction(Command c, Displayable s)
    {
    	
    	if(c == okCommand)
    	{
    		// All three fields are required. The alert has no timeout, so the user must dismiss
    		// it, and the early return keeps the text already entered.
    		if(playerNameField.getString().length()==0||
    				playerEmailField.getString().length()==0||
    				playerCountryField.getString().length()==0
    				){
        		Alert alert = new Alert("");
        		alert.setString("Please fill the fields marked with '*'");
        		alert.setType(AlertType.INFO);
        		alert.setTimeout(Alert.FOREVER);
            	VideoPoker.currentDisplay.setCurrent(alert);
            	return;
    		}
    		
    		playerName = playerNameField.getString();
    		playerEmail = playerEmailField.getString();    		
    		playerCountry = playerCountryField.getString();

    		String[][] scoreArray = new ScoreSubmitter().loadScores();
    		
    		try
    		{
        		// With no list or fewer than five entries, the score is sent with a null second
        		// argument. With five or more, it is sent only if the balance beats entry 0's
        		// score, which is then passed along. Example: entry 0 holds "1200" and the balance
        		// is 1500, so it submits with "1200".
        		if(scoreArray != null && scoreArray.length != 0) {
        			if(scoreArray.length < 5) {
        				new ScoreSubmitter().submitScore(VideoPoker.canvas.game.getBalance()+"",
    	                		null,game.scoreForm.playerName);    			    
        			} else if(VideoPoker.canvas.game.getBalance() > Integer.parseInt(scoreArray[0][1])) {
	    		    	new ScoreSubmitter().submitScore(VideoPoker.canvas.game.getBalance()+"", 
	    		    			scoreArray[0][1],game.scoreForm.playerName);	    		    	
        			}
        		} else {
	            	  new ScoreSubmitter().submitScore(VideoPoker.canvas.game.getBalance()+"",
	                		  null,game.scoreForm.playerName);    		    	
        		}
        		// Reached only if nothing above threw, so after a failure the high-score screen
        		// shows the previous canvas score.
        		VideoPoker.canvas.score = VideoPoker.canvas.game.getBalance();    		
    		}
    		catch(Exception ex)
    		{
    			 ex.printStackTrace();
    		}
    		VideoPoker.currentDisplay.setCurrent(game.highScoreScreen);
    		game.highScoreScreen.showScore(VideoPoker.canvas.score,
    				game.scoreForm.playerName);
    		
    		game.reset();  		
    	}
    	else if(c == cancelCommand)
    	{
    		game.reset();           
    		VideoPoker.canvas.screen = 0;
    		VideoPoker.currentDisplay.setCurrent(VideoPoker.canvas);    	
    	}
    }
    
}
