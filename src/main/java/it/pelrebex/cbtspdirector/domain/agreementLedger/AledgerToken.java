/*
 * Holds an access token with its cache timing, and lets a cached instance take on a renewed
 * token's values in place.
 */
package it.pelrebex.cbtspdirector.domain.agreementLedger;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.sql.Timestamp;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AledgerToken {
  @NonNull
  private String access_token;
  @NonNull
  private String expires_in;
  @NonNull
  private String token_type;
  @NonNull
  private String scope;
  private Timestamp cachedTime;
  private Timestamp expiredBy;

  public void reload(AledgerToken renewed) {
    this.access_token = renewed.access_token;
    this.cachedTime = renewed.cachedTime;
    this.expiredBy = renewed.expiredBy;
    this.expires_in = renewed.expires_in;
    this.scope = renewed.scope;
    this.token_type = renewed.token_type;
  }
}
