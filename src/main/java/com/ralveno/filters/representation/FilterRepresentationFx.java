package com.ralveno.filters.representation;

import java.util.List;

/**
 * The child representations of an effect, in the order they run. The bitmap counts are the
 * largest of the children's.
 */
public class FilterRepresentationFx extends FilterRepresentation {

    private List<FilterRepresentation> filterReps;

    public FilterRepresentationFx(String name, List<FilterRepresentation> filterReps) {
        super(name);
        this.filterReps = filterReps;
        this.requiredBitmapsApply = 1;
        this.requiredBitmapsSave = 1;
        for (FilterRepresentation rep : filterReps) {
            requiredBitmapsApply = Math.max(requiredBitmapsApply, rep.requiredBitmapsApply);
            requiredBitmapsSave = Math.max(requiredBitmapsSave, rep.requiredBitmapsSave);
        }
    }

    public List<FilterRepresentation> getFilterReps() {
        return filterReps;
    }
}
