// Stand-in for SpongeAPI's ChangeSignEvent: a player writes the lines of a sign.
package org.spongepowered.api.event.block.tileentity;

import org.spongepowered.api.block.tileentity.TileEntity;
import org.spongepowered.api.data.manipulator.mutable.tileentity.SignData;
import org.spongepowered.api.event.Cancellable;

public class ChangeSignEvent extends Cancellable {
    private final TileEntity targetTile;
    private final SignData text;

    public ChangeSignEvent(TileEntity targetTile, SignData text) {
        this.targetTile = targetTile;
        this.text = text;
    }

    public TileEntity getTargetTile() {
        return this.targetTile;
    }

    public SignData getText() {
        return this.text;
    }
}
