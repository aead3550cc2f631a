package unnamed;

public final class Stats6 {

    public int[] low = new int[6];
    public int[] high = new int[6];

}
