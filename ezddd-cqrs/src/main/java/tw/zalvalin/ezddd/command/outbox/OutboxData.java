/*
 * Outbox record: StoreData with no members added.
 */
package tw.zalvalin.ezddd.command.outbox;

import tw.zalvalin.ezddd.command.StoreData;

public interface OutboxData extends StoreData {
}
