/*
 * Orders ProviderHolder values by a kind rank, with higher-ranked kinds first, and breaks rank
 * ties by name. Two holders that both pass DescriptorChecks.isHighestPriority compare equal
 * without comparing names. A single shared INSTANCE is exposed and the constructor is private.
 */
package unnamed;

import java.util.Comparator;

public class DeclarationOrderComparator implements Comparator<ProviderHolder> {
    public static final DeclarationOrderComparator INSTANCE = new DeclarationOrderComparator();

    private DeclarationOrderComparator() {
    }

    /**
     * Returns a non-null result when ranks or names differ and null when both tie. For example,
     * ranks 6 and 2 give 2 - 6 = -4, so a sorts before b. Ranks lie in 0..8, so the subtraction
     * cannot overflow.
     */
    private static Integer compareWithFallback(ProviderHolder a, ProviderHolder b) {
        int aPrecedence = getKindRank(a);
        int bPrecedence = getKindRank(b);
        int result = bPrecedence - aPrecedence;
        if (result != 0) {
            return Integer.valueOf(result);
        } else if (DescriptorChecks.isHighestPriority(a) && DescriptorChecks.isHighestPriority(b)) {
            return Integer.valueOf(0);
        } else {
            result = a.getName().compareTo(b.getName());
            if (result != 0) {
                return Integer.valueOf(result);
            } else {
                return null;
            }
        }
    }

    /**
     * Ranks run from 8 down to 0, with 0 for any holder matching none of the checks.
     */
    private static int getKindRank(ProviderHolder descriptor) {
        if (DescriptorChecks.isHighestPriority(descriptor)) {
            return 8;
        } else if (descriptor instanceof kotlin.reflect.jvm.internal.impl.descriptors.d) {
            return 7;
        } else if (descriptor instanceof ValueMember) {
            // A value member with no receiver ranks one above a value member with a receiver.
            if (((ValueMember) descriptor).getReceiver() == null) {
                return 6;
            } else {
                return 5;
            }
        } else if (descriptor instanceof kotlin.reflect.jvm.internal.impl.descriptors.f) {
            if (((kotlin.reflect.jvm.internal.impl.descriptors.f) descriptor).H() == null) {
                return 4;
            } else {
                return 3;
            }
        } else if (descriptor instanceof TypeDeclaration) {
            return 2;
        } else {
            return descriptor instanceof AliasDeclaration ? 1 : 0;
        }
    }

    @Override
    public int compare(ProviderHolder a, ProviderHolder b) {
        // A null tie from the fallback becomes 0, so equal rank and equal name count as equal.
        Integer result = compareWithFallback(a, b);
        if (result != null) {
            return result;
        } else {
            return 0;
        }
    }

}
