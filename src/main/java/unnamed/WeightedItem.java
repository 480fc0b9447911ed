/*
 * Pairs a value with a mutable float weight and int count. toString prints only the value and the
 * count, as [value,count].
 */
package unnamed;

public class WeightedItem<U> {
    
    public U value;
    public float weight;
    public int count;
    
    public WeightedItem(U u, float weight, int count) {
        value = u;
        this.weight = weight;
        this.count = count;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("[")
                .append(value.toString())
                .append(",")
			    .append(count)
			    .append("]")
			    .toString();			
    }
    
    
}
