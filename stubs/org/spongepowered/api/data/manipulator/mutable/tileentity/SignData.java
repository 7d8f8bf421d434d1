// Stand-in for SpongeAPI's mutable SignData: the lines of a sign being changed.
package org.spongepowered.api.data.manipulator.mutable.tileentity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.spongepowered.api.data.key.Key;
import org.spongepowered.api.text.Text;

public class SignData {
    private List<Text> lines;

    public SignData(List<Text> lines) {
        this.lines = lines;
    }

    public Supplier<List<Text>> lines() {
        return () -> new ArrayList<>(this.lines);
    }

    public void set(Key<List<Text>> key, List<Text> lines) {
        this.lines = lines;
    }
}
