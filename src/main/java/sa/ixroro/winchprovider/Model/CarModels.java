package sa.ixroro.winchprovider.Model;

/**
 * A car model of a maker, listed by the vehicle step's model spinner, which shows its name.
 */
public class CarModels {
    int id;
    String name;

    @Override
    public String toString() {
        return name;
    }
}
