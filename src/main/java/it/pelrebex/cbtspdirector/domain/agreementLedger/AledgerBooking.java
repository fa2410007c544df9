/*
 * Holds one booking record exchanged as JSON: Jackson skips unknown incoming properties and leaves
 * null fields out of its output.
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
public class AledgerBooking {
  @NonNull
  private String id;
  @NonNull
  private String driverId;
  @NonNull
  private String travellerId;
  /**
   * Being a primitive, it starts at 0 and is always serialized, even when absent from the input.
   */
  private float price;
  @NonNull
  private String currency;
  @NonNull
  private String travelEpisodeId;
  @NonNull
  private String lyftId;
  @NonNull
  private List<AledgerSimpleInventory> inventory;
  @NonNull
  private String status;
  @NonNull
  private String travelExpertId;
}
