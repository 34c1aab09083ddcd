/*
 * Parent category ids; 1 to 4 equal the OrdersType values, plus 9999.
 */
package sa.ixroro.winchprovider.Model;

public interface ParentCategory
{
    int CAR_SERVICES            = 1;
    int TRANSPORT_VEHICLES      = 2;
    int FURNITURE               = 3;
    int REFRIGERATOR          = 4;
    int ROADSIDE_ASSISTANT      = 9999;
}
