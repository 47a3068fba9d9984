/*
 * Timer callback that forwards each run to the shared RapidAction's menu or game tick, chosen by
 * phase; any other phase value does nothing.
 */
import java.util.TimerTask;

public final class ActionTask extends TimerTask
{

    public ActionTask(RapidAction rapidaction)
    {
        midlet = rapidaction;
    }

    public final void run()
    {
        switch(phase)
        {
        case 0:
            midlet.menu.tick();
            return;

        case 1:
            midlet.game.tick();
            return;
            
            default:
        }
    }

    int phase;
    RapidAction midlet;
}
