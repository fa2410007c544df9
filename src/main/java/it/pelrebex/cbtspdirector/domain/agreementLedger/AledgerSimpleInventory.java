/*
 * Pairs a consumable name with a count.
 */
package it.pelrebex.cbtspdirector.domain.agreementLedger;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AledgerSimpleInventory {
  /**
   * Being a primitive int, it is 0 when missing from the input and is always serialized.
   */
  private int quantity;
  @NonNull
  private String consumable;
}
