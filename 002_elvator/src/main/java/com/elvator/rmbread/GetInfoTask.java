/*
 * Runs one of 14 runnables that split the native info step over ranges of points, using static
 * fields shared by all tasks. The task that brings the shared counter to 14 ends the step and
 * reports the result to the activity.
 */
package com.elvator.rmbread;

public class GetInfoTask implements Runnable
{
  /**
   * Static, so every task reports to the last activity that built one.
   */
  private static CaptureActivity activity;
  private int startIndex;
  private int endIndex;
  private int taskIndex;
  public static int totalPoints = 0;
  public static int completedTasks = 0;
  
  public GetInfoTask(CaptureActivity activity, int taskIndex) {
    GetInfoTask.activity = activity;
    this.taskIndex = taskIndex;
  }
  
  public static void setTotalPoints(int pointCount)
  {
    totalPoints = pointCount;
  }
  
  // Each of the 14 tasks handles one slice of the points; the last one also takes the remainder.
  public void run()
  {
    int total = totalPoints;
    // With 100 points m is 7: task 0 covers 0 to 7, task 12 covers 84 to 91, and task 13 covers 91
    // to 100.
    int m = total / 14;
    startIndex = (m * taskIndex);
    
    if (taskIndex == 13) {
      endIndex = total;
    } else {
      int j = taskIndex + 1;
      endIndex = (m * j);
    }
    

    RMBReadService.JniGetInfo(startIndex, endIndex);
    
    int done;
    // The counter is bumped under the activity's lock, so only one task reads 14 and finishes the
    // step.
    synchronized (activity)
    {
      completedTasks += 1;
      done = completedTasks;
    }
    
    if (done == 14)
    {
      RMBReadService.JniEndGetInfo();
      activity.onKnnResult(totalPoints);
    }
  }
}
