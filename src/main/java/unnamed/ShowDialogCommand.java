/*
 * Stores a title and body at construction and shows them in a dialog through GameMidlet when
 * executed.
 */
package unnamed;

import main.GameMidlet;

final class ShowDialogCommand implements Action {

    private final String title;
    private final String body;

    ShowDialogCommand(Context context, String title, String body) {
        this.title = title;
        this.body = body;
    }

    @Override
    public final void execute() {
        GameMidlet.showDialog(this.title, this.body);
    }
}
