/*
 * Sets company data for the session, embedding the Company object as a nested JSON object.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.data.Company;
import im.crisp.client.socket.model.SocketAction;

public final class SessionSetCompany extends SocketAction {
    public final static String TYPE = "session:set_company";

    @SerializedName("company")
    private final Company company;

    public SessionSetCompany(Company company) {
        super();

        this.action = SessionSetCompany.TYPE;

        this.company = company;
    }
}
