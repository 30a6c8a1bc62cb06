/*
 * Serializable pairing of a song's title and file path, with a selection flag that starts false.
 */
package app.songs;

import java.io.Serializable;

public class Song implements Serializable {
    public Boolean selected = false;
    public String title;
    public String path;

    public Song(String title, String path) {
        this.title = title;
        this.path = path;
    }
}
