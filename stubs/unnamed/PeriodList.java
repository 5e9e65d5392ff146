// Stand-in for the player's queue of media period ids.
package unnamed;

import java.util.ArrayList;

public final class PeriodList extends ArrayList<Metadata> {
}
