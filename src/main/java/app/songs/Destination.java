/*
 * Plain holder for one saved favorite: a user-chosen hint name, the destination's name and its
 * location text.
 */
package app.songs;

public class Destination {
    public String hintName;
    public String destinationName;
    public String location;

    public Destination(String hintName, String destinationName, String location) {
        this.hintName = hintName;
        this.destinationName = destinationName;
        this.location = location;
    }
}
