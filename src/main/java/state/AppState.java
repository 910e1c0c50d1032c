package state;

// Session state shared across screens; MainActivity resets the counter when it is destroyed.
public class AppState {
    public static int counter;
}
