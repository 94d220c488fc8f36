/*
 * Removes one Explosion from a shared vector, either when the timer runs it or when removeTarget
 * is called directly, and then forgets the target.
 */
package unnamed;

import java.util.TimerTask;
import java.util.Vector;

public final class RemoveEffectTask extends TimerTask {
    public Explosion target;

    private Vector list;

    public RemoveEffectTask(Vector list) {
        this.list = list;
    }
    
    public final void removeTarget() {
        list.removeElement(target);
        target = null;
    }
    
    public final void run() {
        if (target != null) list.removeElement(target);
        target = null;
    }
}
