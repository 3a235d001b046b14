/*
 * check hands the message to the top task's handleCommand and is false when no task runs; validate
 * writes the label and id to the Console.
 */
package unnamed;

public final class Validator {

    private static final String idLabel = "";

    public static boolean check(byte code, byte flag, String message) {
        Task task = TaskRunner2.peek();
        return task != null && task.handleCommand(message);
    }

    public static void validate(int id) {
        Console.addLine(idLabel + id);
    }
}
