/*
 * Holds a car list under one cars property, the shape CarServiceImpl reads from the car list
 * endpoint.
 */
package it.pelrebex.cbtspdirector.domain.wrappers;

import it.pelrebex.cbtspdirector.domain.Car;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Data
@NoArgsConstructor
public class CarsCollection {

    /**
     * Lombok's generated setter rejects null, but the no-argument constructor leaves the list null
     * until it is set.
     */
    @NonNull
    private List<Car> cars;

}
