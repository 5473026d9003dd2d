package tasks;

/**
 * A task object tagged with a code; InstanceSupplier kind 2 builds one (code 12) beside the
 * browsing-data store and keeps no reference to it.
 */
public final class CodedTask {
    public final int code;

    public CodedTask(int code) {
        this.code = code;
    }
}
