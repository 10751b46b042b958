package a0;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class u_2 extends a1.d {
    /**
     * Returns a set containing all elements of the original set and then the given elements.
     */
    public static final Set P(Set that, Iterable elements) {
        l0.j_2.j(that, "<this>");
        l0.j_2.j(elements, "elements");
        Number s = (Number) (elements instanceof Collection ? Integer.valueOf(((Collection) elements).size()) : null);
        // Sizes the set for both inputs when elements is a Collection (3 + 2 gives 5); otherwise
        // it assumes twice the original size.
        LinkedHashSet result = new LinkedHashSet(l0.j_2.L(s != null ? s.intValue() + that.size() : that.size() * 2));
        // The original elements go in first, so they keep their order ahead of the added ones.
        result.addAll(that);
        j_2.C(result, elements);
        return result;
    }
}
