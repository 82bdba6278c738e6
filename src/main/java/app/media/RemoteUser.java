package app.media;

/** The app on the other side of a media session: package name, pid and uid. */
public interface RemoteUser {
}
