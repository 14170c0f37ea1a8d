package com.ixlera.sdk.injector;

import com.google.gson.annotations.SerializedName;
import com.ixlera.sdk.injector.net.exception.Validable;
import com.ixlera.sdk.injector.net.exception.ValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Data describing received silent command to invoke within application
 */
public class SilentCommand implements Validable {

  /**
   * Gson maps these fields from snake_case keys. Renaming the Java fields is harmless, but
   * changing these strings breaks parsing of incoming commands.
   */
  @SerializedName("class_name")
  private String className;

  @SerializedName("method_name")
  private String methodName;

  /**
   * Starts empty, so when "method_parameters" is absent, validate and the getter iterate over
   * nothing instead of failing.
   */
  @SerializedName("method_parameters")
  private List<SilentCommandParameter> methodParameters = new ArrayList<>();

  /**
   * Getter for class name
   *
   * @return class name string
   */
  public String getClassName() {
    return className;
  }

  /**
   * Getter for method name
   *
   * @return method name string
   */
  public String getMethodName() {
    return methodName;
  }

  /**
   * Getter for list of methodParameters
   *
   * @return list of {@link SilentCommandParameter} sorted by their position
   */
  public List<SilentCommandParameter> getMethodParameterList() {
    // Sorts the stored list in place on every call and returns that same list. Parameters with
    // equal positions keep their relative order. Integer.compare avoids the overflow that
    // subtracting positions could cause.
    Collections.sort(methodParameters, new Comparator<SilentCommandParameter>() {
      @Override
      public int compare(SilentCommandParameter o1, SilentCommandParameter o2) {
        return Integer.compare(o1.getPosition(), o2.getPosition());
      }
    });
    return methodParameters;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void validate() throws ValidationException {
    // Stops at the first failure: class name first, then method name, then each parameter in
    // stored order. An empty string counts as missing.
    if (className == null || className.isEmpty()) {
      throw ValidationException.createEmptyFieldException("class name");
    } else if (methodName == null || methodName.isEmpty()) {
      throw ValidationException.createEmptyFieldException("method name");
    } else {
      for (final SilentCommandParameter parameter : methodParameters) {
        parameter.validate();
      }
    }
  }
}
