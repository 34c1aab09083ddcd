package sa.ixroro.winchprovider.Volley;

import android.content.Context;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;

/**
 * The same requests as VolleyService, sent with the stored employee's access token.
 */
public class VolleyServiceEmployee extends VolleyService {

    public VolleyServiceEmployee(IResult resultCallback, Context context) {
        super(resultCallback, context);
    }

    @Override
    String getAccessToken() {
        return SharedPreferenceManager.getInstance().getEmployeeAccessToken(mContext);
    }
}
