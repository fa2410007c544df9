package it.pelrebex.cbtspdirector.domain.wrappers;

import it.pelrebex.cbtspdirector.domain.User;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Wrapper whose only field is the user list, so a JSON body of the form {"users": [...]} can be
 * read.
 */
@Data
@NoArgsConstructor
public class UsersCollection {

    @NonNull
    private List<User> users;

}
