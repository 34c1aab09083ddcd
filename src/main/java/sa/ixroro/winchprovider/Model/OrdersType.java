/*
 * Integer ids for the four order kinds that geOrderDataByParent switches on.
 */
package sa.ixroro.winchprovider.Model;

public interface OrdersType
{
    int CAR_SERVICES        = 1;
    int TRANSPORT_VEHICLES  = 2;
    int FURNITURE           = 3;
    int REFRIGERATOR        = 4;
}
