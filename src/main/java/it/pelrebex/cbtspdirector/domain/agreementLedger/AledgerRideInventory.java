/*
 * Ties a list of consumable quantities to a ride for JSON exchange, where unknown properties are
 * ignored and null fields are omitted.
 */
package it.pelrebex.cbtspdirector.domain.agreementLedger;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AledgerRideInventory {
  @NonNull
  private String id;
  @NonNull
  private String rideId;
  @NonNull
  private List<AledgerSimpleInventory> consumables;
}
