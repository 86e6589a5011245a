/*
 * Fourteen runs each store one native match score in their own slot. The run that brings the
 * shared count to fourteen copies the scores, resets the count and reports the best index and
 * score.
 */
package com.elvator.rmbread;

public class ScanTask implements Runnable {
    private CaptureActivity activity;
    private int index;
    public static final int[] matchScores = new int[14];
    public static int completed;

    public ScanTask(CaptureActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        matchScores[this.index] = RMBReadService.JniGetMatchResult(this.index);
        int[] scores = null;
        synchronized (matchScores) {
            if (++completed == 14) {
                scores = matchScores.clone();
                completed = 0;
            }
        }
        if (scores != null) {
            int bestScore = 0;
            int bestIndex = -1;
            for (int i = 0; i < scores.length; ++i) {
                // Strict greater-than keeps the lowest index on ties; if no score exceeds zero,
                // the result stays -1 and 0.
                if (scores[i] > bestScore) {
                    bestIndex = i;
                    bestScore = scores[i];
                }
            }
            this.activity.handleMatchResult(bestIndex, bestScore);
        }
    }
}
