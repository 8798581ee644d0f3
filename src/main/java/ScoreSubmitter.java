import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/*
 * The score tables: the local score board, kept in RMS, and the global
 * scorecard, kept by the game server. A table's rows are {name, score},
 * at most five, lowest score first.
 */
public final class ScoreSubmitter
{
    // the game server's answer to the last global call, 0 when it was reached
    public int rc = 0;

    /* Reads the local score board */
    public final String[][] getScores()
    {
        // Stays empty when the store has no record yet or when reading fails part way.
        String[][] rows = new String[0][2];
        try
        {
            RecordStore rs = RecordStore.openRecordStore("VPScores", true);
            if (rs.getNumRecords() > 0)
            {
                DataInputStream is = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                is.readInt(); // the length saveRecord puts first
                // The record holds a row count, then a name and a score for each row, as addScore
                // writes them.
                rows = new String[is.readInt()][2];
                for (int i = 0; i < rows.length; i++)
                {
                    rows[i][0] = is.readUTF();
                    rows[i][1] = is.readUTF();
                }
            }
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rows;
    }

    /* Adds a row to the local score board, dropping the row that holds replacedScore */
    public final void addScore(String score, String replacedScore, String name)
    {
        String[][] rows = getScores();
        // One slot more than the rows read, for when the new row is added and none is dropped;
        // otherwise the last slot stays empty.
        String[][] table = new String[rows.length + 1][];
        int n = 0;
        boolean added = false;
        for (int i = 0; i < rows.length; i++)
        {
            // Only the first row whose score equals replacedScore is dropped; later rows with the
            // same score stay.
            if (replacedScore != null && rows[i][1].equals(replacedScore))
            {
                replacedScore = null;
                continue;
            }
            // The new row goes before the first higher score, so the lowest stays first; a tie
            // goes after the rows already there. For 1000, 3000 and a new 1500 the table becomes
            // 1000, 1500, 3000. Both scores must be decimal integers, since parseInt throws before
            // anything is saved.
            if (!added && Integer.parseInt(score) < Integer.parseInt(rows[i][1]))
            {
                table[n++] = new String[] {name, score};
                added = true;
            }
            table[n++] = rows[i];
        }
        // An empty board, or a score at least as high as every row, ends up last.
        if (!added)
            table[n++] = new String[] {name, score};
        try
        {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bas);
            // n, not table.length, since a dropped row leaves the last slot null.
            os.writeInt(n);
            for (int i = 0; i < n; i++)
            {
                os.writeUTF(table[i][0]);
                os.writeUTF(table[i][1]);
            }
            VideoPoker.saveRecord(bas.toByteArray(), "VPScores");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /* Reads the global scorecard from the game server; empty when it can't be reached */
    public final String[][] loadScores()
    {
        ServerResponse response = new ServerResponse();
        rc = response.execute("sc", "gm=vp");
        int n = 0;
        String[][] rows = new String[5][];
        // Each row is a string then an int from the reply. Reading stops after five rows, at the
        // first missing value, or at once when the call did not return 0.
        while (rc == 0 && n < rows.length && response.hasString() && response.hasInt())
            rows[n++] = new String[] {response.readString(), response.readInt() + ""};
        // Sized to the rows read, so an unreachable server or a refusal gives an empty table.
        String[][] table = new String[n][];
        System.arraycopy(rows, 0, table, 0, n);
        return table;
    }

    /* Sends a row to the global scorecard, which drops the row that holds replacedScore */
    public final void submitScore(String score, String replacedScore, String name)
    {
        // The name is escaped as a value so a & or = in it can't split the query. "Ann & Lee" goes
        // as "Ann%20%26%20Lee", and execute keeps those escapes.
        rc = new ServerResponse().execute("ss", "gm=vp&sc=" + score + "&nm=" + ServerResponse.encode(name, true)
                + (replacedScore != null ? "&rs=" + replacedScore : ""));
    }
}
