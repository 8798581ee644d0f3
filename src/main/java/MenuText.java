/*
 * The labels of the main menu, the start panel and the game modes
 */
public final class MenuText {

    // the main menu
    public static final String[] menuItems = {"NEW GAME", "INSTRUCTIONS", "MUSIC ON", "SCORE BOARD", "GLOBAL SCORE", "ABOUT", "EXIT"};

    // the main menu while a game is paused
    public static final String[] menuNewGame = {"RESUME", "INSTRUCTIONS", "MUSIC OFF", "SCORE BOARD", "GLOBAL SCORE", "QUIT", "EXIT"};

    // the start panel, two lines at a time
    public static final String[] menuStartGame = {"PRESS 7 TO DEAL", "1-5 TO HOLD CARDS", "7 TO DRAW", "9 TO CHANGE BET"};

    // the game modes
    public static final String[] menuAdvertise = {"PRACTICE MODE", "COMPETE MODE"};
}
