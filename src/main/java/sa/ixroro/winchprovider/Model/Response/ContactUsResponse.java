package sa.ixroro.winchprovider.Model.Response;

/**
 * The answer to a contact-us message (Constant.CONTACT_US). ContactUsViewModel holds it in a
 * LiveData that nothing reads, so it carries no fields.
 */
public class ContactUsResponse {
}
