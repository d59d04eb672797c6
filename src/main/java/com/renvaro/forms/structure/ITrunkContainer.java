/*
 * Contract for types with a trunk branch and path-based branch lookup.
 */
package com.renvaro.forms.structure;

public interface ITrunkContainer {
    Branch findBranchFromPath(String path);
    Branch getTrunk();
}
