package TelnoLin;

/**
 * The flow-control window of one direction of a transport connection.
 */
class FlowController {
}
