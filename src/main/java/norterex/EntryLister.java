/*
 * Lists the entries an EntryRequest describes, as an untyped List.
 */
package norterex;

import java.util.List;

public interface EntryLister {

    List listEntries(EntryRequest request);

}
