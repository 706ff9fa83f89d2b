/*
 * Reads music tracks from the device's external MediaStore audio table into Song objects: one per
 * row whose IS_MUSIC is non-zero, sorted by title, with durations as mm:ss strings. getSongByName
 * reloads that whole list on each call and compares the file-name part of each track's path. With
 * no match, it builds a placeholder Song from the given name.
 */
package cn.valririo.www.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Song;

/**
 * 本机音乐（用作广告语音）
 */
public class SongUtil {

    /**
     * 媒体库里的全部音乐
     */
    public static List<Song> getLocalSongs(Context context) {
        List<Song> songs = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The projection order fixes the column indexes 0–3 read below. Reordering the array
            // means changing those indexes too.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST},
                    MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TITLE);
            while (cursor != null && cursor.moveToNext()) {
                Song song = new Song();
                song.setTitle(cursor.getString(0));
                song.setDuration(formatDuration(cursor.getLong(1)));
                song.setFileUrl(cursor.getString(2));
                song.setSinger(cursor.getString(3));
                songs.add(song);
            }
        } catch (Exception e) {
            // Any exception ends the loop. The songs already read are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return songs;
    }

    /**
     * 按文件名在媒体库里找；找不到时只带标题（去掉扩展名的文件名）
     */
    public static Song getSongByName(Context context, String fileName) {
        for (Song song : getLocalSongs(context)) {
            if (song.getFileUrl() != null && new File(song.getFileUrl()).getName().equals(fileName)) {
                return song;
            }
        }
        Song song = new Song();
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a name such as ".mp3" whole instead of giving an empty title. A null
        // fileName matches nothing above and throws NullPointerException at lastIndexOf.
        song.setTitle(dot > 0 ? fileName.substring(0, dot) : fileName);
        song.setDuration("");
        song.setSinger("");
        song.setFileUrl(fileName);
        return song;
    }

    private static String formatDuration(long millis) {
        long seconds = millis / 1000;
        // Minutes are not capped at 59: 3725000 ms → 3725 s → "62:05".
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
