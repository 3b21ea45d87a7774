/*
 * TimerTask that increments the TickCounter it was built with on each run; PollScheduler reads
 * that same counter.
 */
package jp.selvedex.avsoft.android.a;

import java.util.TimerTask;

// タイマーから呼ばれるたびにカウンターを加算するTask Class
final class PollTask extends TimerTask {

    private TickCounter counter = null;

    /**
     * コンストラクタ
     * @param _counter
     */
    public PollTask(TickCounter _counter) {
        counter = _counter;
    }

    /**
     * ポーリング処理実行
     */
    @Override
    public final void run() {
        counter.increment();
    }
}
