/*
 * Keeps the high score and three on/off settings in a single record of the "BBASH SCORES" record
 * store. The constructor reads that record when the store holds exactly one, and otherwise writes
 * the defaults. saveRecords and loadRecords must agree on the field order: an int followed by
 * three booleans.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStore {
    private RecordStore store = null;
    public int highScore = 1000;
    private boolean soundEnabled = true;
    public boolean musicEnabled = true;
    public boolean backgroundEnabled = true;
    public ScoreStore() throws Exception {
        store = RecordStore.openRecordStore("BBASH SCORES", true);
        System.out.print("> Creation RMS... ");
        int n = store.getNumRecords();
        // Zero records, or more than one, fall back to the defaults, which also rewrites the
        // store.
        if(n!=1) {resetDefaults(); System.out.println(" default seted <"); } else
                    {loadRecords(); System.out.println(" readed <"); }
    }
    public final void loadRecords() {
        try{
            // Reads record id 1 directly; any read failure resets all values to the defaults and
            // saves them.
            int size = store.getRecordSize(1);
            if (size > 0) {
                ByteArrayInputStream in = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream dis = new DataInputStream(in);
                highScore = dis.readInt();
                soundEnabled = dis.readBoolean();
                musicEnabled = dis.readBoolean();
                backgroundEnabled = dis.readBoolean();
                dis.close();
                in.close();
                System.out.println("> READED <");
            }
        } catch(Exception e) {
            System.out.println("!!! RMS READ ERROR !!!");
            resetDefaults();
            return;
        }
    }
    
    //CHECK FOR NEW RECORD
    public final boolean isNewRecord(int score) {
        // The score must be strictly greater: with highScore 1000, a score of 1000 is not a
        // record.
        if (highScore < score) {
            return true;
        }
        return false;
    }
    
    public final void resetDefaults() {
        try{
            //DEFAULT
            highScore = 1000;
            soundEnabled = true;
            musicEnabled = true;
            backgroundEnabled = true;
            //SAVE
            saveRecords();
            System.out.println("> DEFAULT SETED <");
        } catch(Exception e) {
            System.out.println("!!! RMS SETDEFAULT ERROR !!!");
            return;
        }
    }
    
    //CLOSE
    public final void close() throws Exception {
        if (store != null) store.closeRecordStore();
    }

    public final void saveRecords() throws Exception  {
        try{
            // Deleting and recreating the store, instead of adding to it, keeps the saved state as
            // the only record, so the next start finds exactly one record and reads it as id 1.
            if(store.getNumRecords()>0){
                //close
                store.closeRecordStore();
                //delete
                RecordStore.deleteRecordStore("BBASH SCORES");
                //create
                store = RecordStore.openRecordStore("BBASH SCORES", true);
            }
            ByteArrayOutputStream bAOS =  new ByteArrayOutputStream();
            DataOutputStream bOS = new DataOutputStream(bAOS);
            //WRITE PARAMS
            bOS.writeInt(highScore);
            bOS.writeBoolean(soundEnabled);
            bOS.writeBoolean(musicEnabled);
            bOS.writeBoolean(backgroundEnabled);
            //SAVE
            bOS.flush();
            byte[] data = bAOS.toByteArray();
            store.addRecord(data, 0, data.length);
            bOS.close();
            bAOS.close();
            System.out.println("> SAVED <");
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown after logging, so callers such as resetDefaults see the
            // failure.
            throw e;
        }
    }
}
