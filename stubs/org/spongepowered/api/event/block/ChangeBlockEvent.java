// Stand-in for SpongeAPI's ChangeBlockEvent: the blocks a player breaks.
package org.spongepowered.api.event.block;

import java.util.List;

import org.spongepowered.api.block.BlockSnapshot;
import org.spongepowered.api.data.Transaction;
import org.spongepowered.api.event.Cancellable;

public interface ChangeBlockEvent {
    class Break extends Cancellable implements ChangeBlockEvent {
        private final List<Transaction<BlockSnapshot>> transactions;

        public Break(List<Transaction<BlockSnapshot>> transactions) {
            this.transactions = transactions;
        }

        public List<Transaction<BlockSnapshot>> getTransactions() {
            return this.transactions;
        }
    }
}
