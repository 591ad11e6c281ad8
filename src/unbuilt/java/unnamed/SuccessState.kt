package unnamed

/**
 * An ActivationResult case with a message and remaining day count, printed as Success(...).
 */
data class SuccessState(val message: String, val remainingDays: Long) : ActivationResult() {
    override fun toString(): String = "Success(message=$message, remainingDays=$remainingDays)"
}
