/*
 * Unsynchronized int tick counter that PollTask increments and PollScheduler reads.
 */
package jp.selvedex.avsoft.android.a;

final class TickCounter {
    private int count = 0;



    public final void increment() {
        count++;

    }

    public final int getCount() {
        return count;
    }
}
