/*
 * Holds a ride list under one rides property; Lombok's setter rejects null, though the no-argument
 * constructor leaves it null.
 */
package it.pelrebex.cbtspdirector.domain.wrappers;

import it.pelrebex.cbtspdirector.domain.Ride;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Data
@NoArgsConstructor
public class RidesCollection {

    @NonNull
    private List<Ride> rides;

}
