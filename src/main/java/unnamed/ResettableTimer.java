/*
 * Timer whose reset zeroes inherited ticks and startTime; subclasses implement update.
 */
package unnamed;

public abstract class ResettableTimer extends TimerBase {

    public long startTime;

    public void reset() {
        ticks = 0;
        startTime = 0;
    }

    public abstract void update();
}
