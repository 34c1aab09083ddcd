package sa.ixroro.winchprovider.Model;

import java.io.Serializable;

/**
 * A car maker from the server's list, and also the row type of the year picker, which fills id
 * and name with a year. Serializable because Vehicle holds one.
 */
public class CarCompany implements Serializable {
    int id;
    String name;

    public CarCompany() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name alone, as a spinner shows it.
     */
    @Override
    public String toString() {
        return name;
    }
}
