/*
 * Downloads a song's audio and MIDI files into common.g_dirFiles and marks the song as preloaded.
 * downloadKaraoke finds the song in common.dataSongs and fetches the .ogg and the .mid, each named
 * after the song id. It then sets the song's SONGS.STATUS to pre. Only if every step succeeds does
 * it record the id through Functions.insertPreloaded and report a download analytics event.
 */
package com.ixdavia.helpers;

import android.content.Context;
import android.database.SQLException;

import com.ixdavia.common.common;
import com.ixdavia.rkinterface.KaraokeSong;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class SongDownload {

    private final Context thisContext;

    public SongDownload(Context context) {
        thisContext = context;
    }

    public boolean downloadKaraoke(String strSongID) {
        boolean option_success = true;
        // The id must exist in common.dataSongs, since findSong returns null otherwise and the
        // field access below needs a song.
        KaraokeSong pKaraokeSong = findSong(strSongID);

        try {
            // The audio URL is the song file URL with .mp3 swapped for .ogg; replace swaps every
            // occurrence in the string.
            DownloadFile(pKaraokeSong.strSongFile.replace(".mp3", ".ogg"),
                    common.g_dirFiles + "/" + strSongID + ".ogg");
            DownloadFile(pKaraokeSong.strMidiFile, common.g_dirFiles + "/"
                    + strSongID + ".mid");
            // Reached only if both downloads finish; an IOException skips the database update and
            // returns false.
            option_success = preloadKaraoke(strSongID);
        } catch (IOException e1) {
            option_success = false;
            e1.printStackTrace();
        }

        if(option_success){
            Functions.insertPreloaded(thisContext, strSongID);
            Analytics.performCall(Analytics.RK_ANALYTICS_DOWNLOAD_TUNE + "?songid="+strSongID,thisContext);
        }

        return option_success;
    }

    public KaraokeSong findSong(String strSongID) {
        KaraokeSong out = null;
        // Linear scan that returns the first song whose id matches, or null.
        for (int f = 0; f < common.dataSongs.size(); f++) {
            if (common.dataSongs.elementAt(f).strSongID.equals(strSongID)){
                out = common.dataSongs.elementAt(f);
                break;
            }

        }
        return out;
    }

    public boolean preloadKaraoke(String songId) {
        boolean out = true;
        DatabaseHelper dbHelper = new DatabaseHelper(thisContext);
        dbHelper.openDataBase();
        // escape quotes so the id cannot break out of the SQL literal
        String safeId = songId == null ? null : songId.replace("'", "''");
        // For example, an id of a'b is written as 'a''b' inside the statement.
        String strSQL = "UPDATE SONGS SET STATUS='pre' WHERE SONG_ID = '"
                + safeId + "'";
        try {
            dbHelper.executeSQL(strSQL);
        } catch (SQLException e) {
            // The helper is closed on the failure path too, before returning false.
            dbHelper.close();
            return false;
        }

        dbHelper.close();
        return out;
    }

    /**
     * Streams the URL's content to destDownload in 1024-byte chunks, replacing any existing file
     * of that name; IOException goes to the caller.
     */
    public void DownloadFile(String urlDownload, String destDownload)
            throws IOException {

        URL url = new URL(urlDownload);
        URLConnection conexion = url.openConnection();
        conexion.connect();

        // input stream to read file - with 8k buffer
        InputStream input = new BufferedInputStream(url.openStream());
        // Output stream to write file
        OutputStream output = new FileOutputStream(destDownload);
        byte data[] = new byte[1024];
        int count;
        // read returns -1 at end of stream, and count bytes are written each pass, so a short
        // final chunk is written exactly.
        while ((count = input.read(data)) != -1) {
            output.write(data, 0, count);
        }

        // flushing output
        output.flush();
        // closing streams
        output.close();
        input.close();

    }

}
