/*
 * Two tables of six tile values per region, one for open and one for closed.
 */
package unnamed;

public final class RegionTiles {

    public int[] open = new int[6];
    public int[] closed = new int[6];

}
